package com.c.a.b.a;

import com.c.a.f;
import com.c.a.v;
import com.c.a.y;
import com.c.a.z;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Type adapter for java.sql.Time using the pattern "hh:mm:ss a".
 */
public final class k extends y {
	public static final z a = new z() {
		@Override
		@SuppressWarnings("unchecked")
		public <T> y<T> a(f gson, com.c.a.c.a_2<T> typeToken) {
			return typeToken.a() == Time.class ? (y<T>) new k()
					: null;
		}
	};

	private final DateFormat b = new SimpleDateFormat("hh:mm:ss a");

	public k() {

	}

	@Override
	public void a(com.c.a.d.d_2 out, Object value) throws IOException {
		a(out, (Time) value);
	}

	@Override
	public Object b(com.c.a.d.a_2 in) throws IOException {
		return a(in);
	}

	public synchronized Time a(com.c.a.d.a_2 in) throws IOException {
		// A JSON null is consumed and read as null
		Time value = null;
		if (in.f() == com.c.a.d.c_2.NULL) {
			in.j();
		} else {
			try {
				final Date date = b.parse(in.h());

				value = new Time(date.getTime());
			} catch (final ParseException e) {
				throw new v(e);
			}
		}
		return value;
	}

	public synchronized void a(final com.c.a.d.d_2 out,
			final Time timestamp) throws IOException {

		out.b(timestamp == null ? null : b.format(timestamp));
	}
}
