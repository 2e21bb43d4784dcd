/*
 * Stand-in for the shop's web services (the server at shop.example): a tiny JSON writer and reader
 * for the stand-in server, so it needs nothing beyond the JDK. Writes Map, List, String, Number,
 * Boolean and null; reads objects into LinkedHashMap, arrays into ArrayList, numbers into Double.
 */
package shop;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Json {

	private final String _text;
	private int _pos;

	private Json(String text) {
		_text = text;
	}

	/**
	 * A new ordered map, so documents keep the key order they are built in.
	 */
	public static Map<String, Object> object() {
		return new LinkedHashMap<String, Object>();
	}

	public static String write(Object value) {
		StringBuilder out = new StringBuilder();
		write(out, value);
		return out.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder out, Object value) {
		if (value == null) {
			out.append("null");
		} else if (value instanceof String) {
			quote(out, (String) value);
		} else if (value instanceof Boolean) {
			out.append(value.toString());
		} else if (value instanceof Double || value instanceof Float) {
			double d = ((Number) value).doubleValue();
			if (d == Math.rint(d) && Math.abs(d) < 1e15) {
				out.append((long) d);
			} else {
				out.append(Double.toString(d));
			}
		} else if (value instanceof Number) {
			out.append(value.toString());
		} else if (value instanceof Map) {
			out.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
				if (!first) {
					out.append(',');
				}
				first = false;
				quote(out, e.getKey());
				out.append(':');
				write(out, e.getValue());
			}
			out.append('}');
		} else if (value instanceof List) {
			out.append('[');
			boolean first = true;
			for (Object o : (List<Object>) value) {
				if (!first) {
					out.append(',');
				}
				first = false;
				write(out, o);
			}
			out.append(']');
		} else {
			throw new IllegalArgumentException("Cannot write " + value.getClass());
		}
	}

	/**
	 * Non-ASCII characters are written as \\u escapes, so the document is plain ASCII whatever
	 * charset the reader assumes.
	 */
	private static void quote(StringBuilder out, String s) {
		out.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '"': out.append("\\\""); break;
				case '\\': out.append("\\\\"); break;
				case '\n': out.append("\\n"); break;
				case '\r': out.append("\\r"); break;
				case '\t': out.append("\\t"); break;
				default:
					if (c < 0x20 || c > 0x7e) {
						out.append(String.format("\\u%04x", (int) c));
					} else {
						out.append(c);
					}
			}
		}
		out.append('"');
	}

	/**
	 * Reads one JSON value; throws IllegalArgumentException on malformed text.
	 */
	public static Object read(String text) {
		Json reader = new Json(text);
		reader.skipSpace();
		Object value = reader.value();
		reader.skipSpace();
		if (reader._pos != text.length()) {
			throw reader.error("Trailing text");
		}
		return value;
	}

	/**
	 * Reads a JSON object; anything else (or an empty body) gives an empty map.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> readObject(String text) {
		if (text == null || text.trim().length() == 0) {
			return object();
		}
		Object value = read(text);
		if (value instanceof Map) {
			return (Map<String, Object>) value;
		}
		return object();
	}

	private Object value() {
		if (_pos >= _text.length()) {
			throw error("Unexpected end");
		}
		char c = _text.charAt(_pos);
		if (c == '{') {
			_pos++;
			Map<String, Object> map = object();
			skipSpace();
			if (peek() == '}') {
				_pos++;
				return map;
			}
			while (true) {
				skipSpace();
				String key = string();
				skipSpace();
				expect(':');
				skipSpace();
				map.put(key, value());
				skipSpace();
				if (peek() == ',') {
					_pos++;
				} else {
					expect('}');
					return map;
				}
			}
		} else if (c == '[') {
			_pos++;
			List<Object> list = new ArrayList<Object>();
			skipSpace();
			if (peek() == ']') {
				_pos++;
				return list;
			}
			while (true) {
				skipSpace();
				list.add(value());
				skipSpace();
				if (peek() == ',') {
					_pos++;
				} else {
					expect(']');
					return list;
				}
			}
		} else if (c == '"') {
			return string();
		} else if (_text.startsWith("true", _pos)) {
			_pos += 4;
			return Boolean.TRUE;
		} else if (_text.startsWith("false", _pos)) {
			_pos += 5;
			return Boolean.FALSE;
		} else if (_text.startsWith("null", _pos)) {
			_pos += 4;
			return null;
		} else {
			int start = _pos;
			while (_pos < _text.length() && "+-0123456789.eE".indexOf(_text.charAt(_pos)) >= 0) {
				_pos++;
			}
			if (start == _pos) {
				throw error("Unexpected character");
			}
			try {
				return Double.valueOf(_text.substring(start, _pos));
			} catch (NumberFormatException e) {
				throw error("Bad number");
			}
		}
	}

	private String string() {
		expect('"');
		StringBuilder out = new StringBuilder();
		while (true) {
			if (_pos >= _text.length()) {
				throw error("Unterminated string");
			}
			char c = _text.charAt(_pos++);
			if (c == '"') {
				return out.toString();
			}
			if (c == '\\') {
				if (_pos >= _text.length()) {
					throw error("Unterminated string");
				}
				char e = _text.charAt(_pos++);
				switch (e) {
					case 'n': out.append('\n'); break;
					case 'r': out.append('\r'); break;
					case 't': out.append('\t'); break;
					case 'b': out.append('\b'); break;
					case 'f': out.append('\f'); break;
					case 'u':
						if (_pos + 4 > _text.length()) {
							throw error("Bad escape");
						}
						try {
							out.append((char) Integer.parseInt(_text.substring(_pos, _pos + 4), 16));
						} catch (NumberFormatException ex) {
							throw error("Bad escape");
						}
						_pos += 4;
						break;
					default: out.append(e);
				}
			} else {
				out.append(c);
			}
		}
	}

	private char peek() {
		return _pos < _text.length() ? _text.charAt(_pos) : '\0';
	}

	private void expect(char c) {
		if (peek() != c) {
			throw error("Expected " + c);
		}
		_pos++;
	}

	private void skipSpace() {
		while (_pos < _text.length() && Character.isWhitespace(_text.charAt(_pos))) {
			_pos++;
		}
	}

	private IllegalArgumentException error(String message) {
		return new IllegalArgumentException(message + " at " + _pos);
	}
}
