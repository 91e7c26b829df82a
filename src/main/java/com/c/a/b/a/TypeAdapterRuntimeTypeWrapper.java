package com.c.a.b.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Writes values with the adapter of their runtime type where that fits better
 * than the adapter of the declared type.
 */
final class TypeAdapterRuntimeTypeWrapper<T> extends TypeAdapter<T> {
	private final Gson context;
	private final TypeAdapter<T> delegate;
	private final Type type;

	TypeAdapterRuntimeTypeWrapper(Gson context, TypeAdapter<T> delegate, Type runtimeType) {
		this.context = context;
		this.delegate = delegate;
		this.type = runtimeType;
	}

	@Override
	public T read(JsonReader in) throws IOException {
		return delegate.read(in);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void write(JsonWriter out, T value) throws IOException {
		// Order of preference for choosing type adapters
		// First preference: a type adapter registered for the runtime type
		// Second preference: a type adapter registered for the declared type
		// Third preference: reflective type adapter for the runtime type (if it
		// is a subclass of the declared type)
		// Fourth preference: reflective type adapter for the declared type

		TypeAdapter chosen = delegate;
		Type newType = getRuntimeTypeIfMoreSpecific(type, value);

		if (newType != type) {
			chosen = context.getAdapter(TypeToken.get(newType));

			if ((chosen instanceof ReflectiveTypeAdapterFactory.Adapter)
					&& !(delegate instanceof ReflectiveTypeAdapterFactory.Adapter)) {
				// The runtime type only has a reflective adapter while the
				// declared type has a registered one, so use the declared one
				chosen = delegate;
			}
		}

		chosen.write(out, value);
	}

	private Type getRuntimeTypeIfMoreSpecific(Type runtimeType, Object value) {
		if ((value != null)
				&& ((runtimeType == Object.class)
						|| (runtimeType instanceof TypeVariable<?>) 
						|| (runtimeType instanceof Class<?>))) {
			return value.getClass();
		}

		return runtimeType;
	}
}
