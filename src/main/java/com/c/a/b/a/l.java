package com.c.a.b.a;

import com.c.a.f;
import com.c.a.y;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Writes values with the adapter of their runtime type where that fits better
 * than the adapter of the declared type.
 */
final class l<T> extends y<T> {
	private final f a;
	private final y<T> b;
	private final Type c;

	l(f context, y<T> delegate, Type runtimeType) {
		this.a = context;
		this.b = delegate;
		this.c = runtimeType;
	}

	@Override
	public T b(com.c.a.d.a_2 in) throws IOException {
		return b.b(in);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void a(com.c.a.d.d_2 out, T value) throws IOException {
		// Order of preference for choosing type adapters
		// First preference: a type adapter registered for the runtime type
		// Second preference: a type adapter registered for the declared type
		// Third preference: reflective type adapter for the runtime type (if it
		// is a subclass of the declared type)
		// Fourth preference: reflective type adapter for the declared type

		y chosen = b;
		Type newType = a(c, value);

		if (newType != c) {
			chosen = a.a(com.c.a.c.a_2.b(newType));

			if ((chosen instanceof i.a_2)
					&& !(b instanceof i.a_2)) {
				// The runtime type only has a reflective adapter while the
				// declared type has a registered one, so use the declared one
				chosen = b;
			}
		}

		chosen.a(out, value);
	}

	private Type a(Type runtimeType, Object value) {
		if ((value != null)
				&& ((runtimeType == Object.class)
						|| (runtimeType instanceof TypeVariable<?>) 
						|| (runtimeType instanceof Class<?>))) {
			return value.getClass();
		}

		return runtimeType;
	}
}
