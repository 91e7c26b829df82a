/*
 * Serializes java.sql.Time values as 12-hour "hh:mm:ss a" strings through Gson. FACTORY hands out
 * a new adapter only when the requested raw type is exactly Time. The raw Object read and write
 * overrides forward to the typed readTime and write, which share one SimpleDateFormat.
 */
package com.c.a.b.a;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Type adapter for java.sql.Time using the pattern "hh:mm:ss a".
 */
public final class TimeTypeAdapter extends TypeAdapter {
	public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
		@Override
		@SuppressWarnings("unchecked")
		public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
			return typeToken.getRawType() == Time.class ? (TypeAdapter<T>) new TimeTypeAdapter()
					: null;
		}
	};

	/**
	 * SimpleDateFormat is not thread-safe, which is why readTime and write are synchronized on
	 * this adapter. The pattern uses the default locale, so the AM/PM text depends on it.
	 */
	private final DateFormat format = new SimpleDateFormat("hh:mm:ss a");

	public TimeTypeAdapter() {

	}

	@Override
	public void write(JsonWriter out, Object value) throws IOException {
		write(out, (Time) value);
	}

	@Override
	public Object read(JsonReader in) throws IOException {
		return readTime(in);
	}

	public synchronized Time readTime(JsonReader in) throws IOException {
		// A JSON null is consumed and read as null
		Time value = null;
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
		} else {
			try {
				final Date date = format.parse(in.nextString());

				value = new Time(date.getTime());
			} catch (final ParseException e) {
				// An unparseable string surfaces as Gson's JsonSyntaxException instead of a
				// ParseException.
				throw new JsonSyntaxException(e);
			}
		}
		return value;
	}

	public synchronized void write(final JsonWriter out,
			final Time timestamp) throws IOException {

		out.value(timestamp == null ? null : format.format(timestamp));
	}
}
