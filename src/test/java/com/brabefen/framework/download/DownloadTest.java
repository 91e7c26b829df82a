/*
 * Drives each client and task class of the download package against an in-process HttpServer,
 * which is started on a free loopback port before every test and stopped after it. Each handler
 * answers with what it decoded from the request, so a single assertion checks both how the client
 * encoded the request and how the answer came back. Every success and failure callback appends an
 * "ok …" or "failed …" line to got. next() then waits on the main looper for the next line, so
 * each test reads its answers in the order it made the calls.
 */
package com.brabefen.framework.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brabefen.framework.Loop;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The download package against a small HTTP server on 127.0.0.1. The server checks what it gets
 * (method, form fields, multipart parts, SOAP envelope) and answers from it.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * Gives each test fresh folders, which are removed after it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	private String base;
	/**
	 * Filled only by the callbacks through ok and failed; next reads it by index.
	 */
	private final List<String> got = new ArrayList<>();

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port; base is built from the real port once the
		// server has started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// "/echo": the method and the decoded fields of the query string and the form body, sorted
		server.createContext("/echo", x -> {
			String type = x.getRequestHeaders().getFirst("Content-Type");
			String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// Because of the short-circuit, type is read only when a body came; a 415 shows that a
			// form was sent with some other content type.
			if (!body.isEmpty() && !type.startsWith("application/x-www-form-urlencoded")) {
				answer(x, 415, "bad type " + type);
				return;
			}
			// For example, GET /echo?q=a%26b&page=2 answers "GET {page=2, q=a&b}".
			answer(x, 200, x.getRequestMethod() + " " + fields(x.getRequestURI().getRawQuery(), body));
		});
		// "/file?size=n": n bytes of a fixed pattern
		server.createContext("/file", x -> {
			// substring(5) skips the five characters "size=", so "/file?size=5000" gives 5000; the
			// query must hold only that one field.
			int size = Integer.parseInt(x.getRequestURI().getQuery().substring(5));
			// A fixed length is sent, so the client can know the total; the tests check that the
			// reported total equals size.
			x.sendResponseHeaders(200, size);
			try (OutputStream out = x.getResponseBody()) {
				out.write(pattern(size));
			}
		});
		// "/upload": names and contents of the multipart parts
		server.createContext("/upload", x -> {
			String type = x.getRequestHeaders().getFirst("Content-Type");
			// Everything after the nine characters "boundary=" is taken as the boundary.
			String boundary = type.substring(type.indexOf("boundary=") + 9);
			String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// The body must end with the closing delimiter "\r\n--boundary--\r\n", or it is
			// refused with 400.
			if (!x.getRequestMethod().equals("POST") || !type.startsWith("multipart/form-data")
					|| !body.endsWith("\r\n--" + boundary + "--\r\n")) {
				answer(x, 400, "not multipart");
				return;
			}
			StringBuilder parts = new StringBuilder();
			// A CRLF is put in front so that the first delimiter matches the same pattern as the
			// rest. split[0] is the empty preamble and the last piece is the closing "--\r\n", so
			// the loop skips both.
			String[] split = ("\r\n" + body).split("\r\n--" + boundary);
			for (int i = 1; i < split.length - 1; i++) {
				// The part headers end at the first blank line. The content is what follows those
				// four characters, and CRLFs inside it survive because only full delimiters are
				// split on.
				String head = split[i].substring(0, split[i].indexOf("\r\n\r\n"));
				String content = split[i].substring(head.length() + 4);
				// The pattern needs ";" and optional spaces right before name=, so it does not
				// match the filename= attribute.
				String name = head.replaceAll("(?s).*?;\\s*name=\"([^\"]*)\".*", "$1");
				if (head.contains("filename=\"")) {
					// A file part shows up as name(filename), for example video(clip.txt), and its
					// content is kept raw.
					name += "(" + head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1") + ")";
				} else {
					// Text fields are URL-decoded, so "a&b" comes out the same whether it was sent
					// raw or percent-encoded.
					content = URLDecoder.decode(content, "UTF-8");
				}
				parts.append(name).append('=').append(content).append(';');
			}
			answer(x, 200, parts.toString());
		});
		// "/soap": adds the <a> and <b> of <n:add> in namespace urn:calc and answers in <return>
		server.createContext("/soap", x -> {
			try {
				// The default factory is not namespace-aware, so the checks below compare prefixed
				// names: the client must use the prefixes v and n exactly, and xmlns:n is read as
				// a plain attribute.
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(x.getRequestBody());
				Element root = doc.getDocumentElement();
				Element add = (Element) doc.getElementsByTagName("n:add").item(0);
				String action = x.getRequestHeaders().getFirst("SOAPAction");
				// An envelope whose n prefix is bound to any namespace other than urn:calc gets
				// 500; the failure test relies on this with urn:other. A SOAPAction header is
				// optional, but when one is sent it must be urn:calc#add.
				if (!root.getTagName().equals("v:Envelope") || !root.getAttribute("xmlns:n").equals("urn:calc")
						|| add == null || (action != null && !action.equals("urn:calc#add"))) {
					answer(x, 500, "bad envelope");
					return;
				}
				// Reads the first <a> and <b> under <n:add>, so a=2 and b=40 answer 42, and a=-5
				// and b=7 answer 2.
				int sum = Integer.parseInt(add.getElementsByTagName("a").item(0).getTextContent())
						+ Integer.parseInt(add.getElementsByTagName("b").item(0).getTextContent());
				answer(x, 200, "<?xml version=\"1.0\"?><v:Envelope xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\">"
						+ "<v:Body><n:addResponse xmlns:n=\"urn:calc\"><return>" + sum + "</return></n:addResponse></v:Body></v:Envelope>");
			} catch (Exception e) {
				answer(x, 500, "unreadable envelope");
			}
		});
		server.createContext("/missing", x -> answer(x, 404, "no such page"));
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		// Passing 0 stops the server at once, without waiting for open exchanges.
		server.stop(0);
	}

	private static void answer(HttpExchange x, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		x.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * The query and the body are merged into a TreeMap, so keys come out sorted whatever order the
	 * client sent them in. A key found in both keeps the value from the body, and split with a
	 * limit of 2 keeps any '=' inside a value.
	 */
	private static String fields(String query, String body) throws IOException {
		Map<String, String> sorted = new TreeMap<>();
		for (String pairs : new String[] { query, body }) {
			if (pairs != null && !pairs.isEmpty()) {
				for (String pair : pairs.split("&")) {
					String[] kv = pair.split("=", 2);
					sorted.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
				}
			}
		}
		return sorted.toString();
	}

	private static byte[] pattern(int size) {
		byte[] bytes = new byte[size];
		for (int i = 0; i < size; i++) {
			// Values cycle through 0 to 250, so a block written at a wrong offset fails the byte
			// comparison unless the shift is a multiple of 251.
			bytes[i] = (byte) (i % 251);
		}
		return bytes;
	}

	/**
	 * Takes alternating keys and values. HashMap order is unspecified, which is why the server
	 * sorts what it receives.
	 */
	private static HashMap<String, String> map(String... kv) {
		HashMap<String, String> map = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		return map;
	}

	// Each job's own class, subclassed as an app does; every answer is written into got.

	private void ok(String text) {
		got.add("ok " + text);
	}

	private void failed(String text) {
		got.add("failed " + text);
	}

	/**
	 * Notes how many answers exist, waits for one more, and returns that one. The call that
	 * produces the answer must therefore come before next, and each answer is read exactly once.
	 */
	private String next() {
		int size = got.size();
		Loop.until(() -> got.size() > size);
		return got.get(size);
	}

	/**
	 * Each helper builds a fresh anonymous subclass, as an app would, wired to ok and failed.
	 */
	private TextGetTask textTask(String url) {
		TextGetTask task = new TextGetTask() {
			@Override
			protected void onSuccess(String body) {
				ok(body);
			}

			@Override
			protected void onFailure(String message) {
				failed(message);
			}
		};
		task.setUrl(url);
		return task;
	}

	private TextHttpClient textClient() {
		return new TextHttpClient() {
			@Override
			public void onSuccess(String body) {
				ok(body);
			}

			@Override
			public void onFailure(String message) {
				failed(message);
			}
		};
	}

	/**
	 * The progress array holds the last reported read and total counts, so the test can check
	 * where progress ended.
	 */
	private FileDownloadTask downloadTask(String url, File dir, String name, int[] progress) {
		FileDownloadTask task = new FileDownloadTask() {
			@Override
			protected void onProgress(int numberRead, int numberTotal) {
				progress[0] = numberRead;
				progress[1] = numberTotal;
			}

			@Override
			protected void onSuccess(byte[] data, File file) {
				ok(file.getName());
			}

			@Override
			protected void onFailure(String errorMessage) {
				failed(errorMessage);
			}
		};
		task.setUrl(url);
		task.setTarget(dir, name);
		return task;
	}

	private FileHttpClient fileClient(long[] progress) {
		return new FileHttpClient() {
			@Override
			public void onProgress(long downloadedBytes, long totalBytes) {
				progress[0] = downloadedBytes;
				progress[1] = totalBytes;
			}

			@Override
			public void onComplete(String fileName) {
				ok(fileName);
			}

			@Override
			public void onError(String errorMessage) {
				failed(errorMessage);
			}
		};
	}

	private SoapClient soapClient() {
		return new SoapClient() {
			@Override
			public void onSuccess(String response) {
				ok(response);
			}

			@Override
			public void onError(String errorInfo) {
				failed(errorInfo);
			}
		};
	}

	private SoapTask soapTask(String namespace) {
		SoapTask task = new SoapTask() {
			@Override
			protected void onDocument(Document document) {
				// Only the first <return> element of the parsed answer is reported.
				ok(document.getElementsByTagName("return").item(0).getTextContent());
			}

			@Override
			protected void onError(String reason) {
				failed(reason);
			}
		};
		task.setUrl(base + "/soap");
		task.setNamespace(namespace);
		task.setFuncName("add");
		// This action matches the one the server accepts.
		task.setSoapAction("urn:calc#add");
		return task;
	}

	private MultipartUploadTask uploadTask(long[] progress) {
		MultipartUploadTask task = new MultipartUploadTask() {
			@Override
			protected void onProgress(long currentLength, long totalLength) {
				progress[0] = currentLength;
				progress[1] = totalLength;
			}

			@Override
			protected void onSuccess(String body) {
				ok(body);
			}

			@Override
			protected void onFailure(String message) {
				failed(message);
			}
		};
		task.setUrl(base + "/upload");
		return task;
	}

	@Test
	public void fetchesText() {
		// The URL is already percent-encoded; the server decodes '+' to a space.
		textTask(base + "/echo?name=li+lei&city=%E5%8C%97%E4%BA%AC").start();
		assertEquals("ok GET {city=北京, name=li lei}", next());

		// The value "a&b" has to be escaped by the client. Otherwise the server would see q=a plus
		// a stray field b, not q=a&b.
		textClient().sendGet(base + "/echo", map("q", "a&b", "page", "2"));
		assertEquals("ok GET {page=2, q=a&b}", next());
		// The same fields, sent as POST, travel in the form body instead of the query.
		textClient().request(TextHttpClient.METHOD_POST, base + "/echo", map("user", "han mei", "age", "7"));
		assertEquals("ok POST {age=7, user=han mei}", next());
	}

	@Test
	public void downloadsFile() throws Exception {
		File dir = tmp.newFolder("dl");
		int[] progress = new int[2];
		downloadTask(base + "/file?size=5000", dir, "a.bin", progress).start(FileDownloadTask.MODE_PARALLEL);
		assertEquals("ok a.bin", next());
		// The last progress report is 5000 of 5000, and the file on disk matches the pattern byte
		// for byte.
		assertArrayEquals(new int[] { 5000, 5000 }, progress);
		assertArrayEquals(pattern(5000), Files.readAllBytes(new File(dir, "a.bin").toPath()));

		long[] reported = new long[2];
		// The folder is passed with a trailing slash, and onComplete receives the full path of the
		// saved file.
		fileClient(reported).start(base + "/file?size=300000", dir.getPath() + "/", "b.bin");
		assertEquals("ok " + dir.getPath() + "/b.bin", next());
		// progress comes about every 100 KB, so the last report is less than 100 KB short of the end
		assertEquals(300000, reported[1]);
		// The message argument shows the actual value if the check fails.
		assertTrue(reported[0] + "", reported[0] > 300000 - 102400 && reported[0] <= 300000);
		assertArrayEquals(pattern(300000), Files.readAllBytes(new File(dir, "b.bin").toPath()));
	}

	@Test
	public void postsForm() {
		FormPostTask task = new FormPostTask() {
			@Override
			protected void onSuccess(String body) {
				ok(body);
			}

			@Override
			protected void onFailure(String message) {
				failed(message);
			}
		};
		task.setUrl(base + "/echo");
		// The values contain '=', '&', spaces and non-ASCII characters, so the test only passes if
		// the client encodes each of them.
		task.setParams(map("user", "li lei", "note", "x=1&y=2", "city", "上海"));
		task.executeParallel();
		assertEquals("ok POST {city=上海, note=x=1&y=2, user=li lei}", next());
	}

	@Test
	public void uploadsMultipart() throws Exception {
		File file = tmp.newFile("clip.txt");
		// A CRLF inside the file checks that the content is not cut at line breaks.
		Files.write(file.toPath(), "file body\r\nline 2".getBytes(StandardCharsets.UTF_8));
		long[] progress = new long[2];
		MultipartUploadTask task = uploadTask(progress);
		task.setFormFields(map("title", "my clip", "tag", "a&b"));
		task.setFile(file, "video");
		task.start(MultipartUploadTask.MODE_THREAD_POOL);
		String answer = next();
		assertTrue(answer, answer.contains("title=my clip;") && answer.contains("tag=a&b;"));
		assertTrue(answer, answer.endsWith("video(clip.txt)=file body\r\nline 2;"));
		// Progress ends at exactly the file's length, so only the file bytes are expected to count
		// toward it.
		assertArrayEquals(new long[] { file.length(), file.length() }, progress);
	}

	@Test
	public void callsSoap() {
		// The arguments are namespace, function name, URL and parameters; 2 + 40 comes back as 42.
		soapClient().sendRequest("urn:calc", "add", base + "/soap", map("a", "2", "b", "40"));
		assertEquals("ok 42", next());

		SoapTask task = soapTask("urn:calc");
		task.setParams(map("a", "-5", "b", "7"));
		task.start();
		assertEquals("ok 2", next());
	}

	@Test
	public void errorsReachTheFailureCallbacks() throws Exception {
		textTask(base + "/missing").start();
		assertTrue(next().startsWith("failed "));
		textClient().sendGet(base + "/missing", null);
		// The client reports just the HTTP status code.
		assertEquals("failed 404", next());
		textClient().request("PUT", base + "/echo", null);
		// Any method other than GET or POST is expected to fail before a request is sent; printing
		// got helps diagnose a failure.
		assertTrue(got.toString(), next().startsWith("failed method must be"));

		File dir = tmp.newFolder("dl");
		downloadTask(base + "/missing", dir, "a.bin", new int[2]).start(FileDownloadTask.MODE_SERIAL);
		assertTrue(next().startsWith("failed "));
		// A failed download leaves no file behind.
		assertFalse(new File(dir, "a.bin").exists());
		fileClient(new long[2]).start(base + "/missing", dir.getPath() + "/", "b.bin");
		assertEquals("failed 404", next());
		assertFalse(new File(dir, "b.bin").exists());

		// the server refuses an envelope in another namespace
		soapClient().sendRequest("urn:other", "add", base + "/soap", map("a", "1", "b", "1"));
		// The SOAP client reports the status in the form "[http code : 500]".
		assertEquals("failed [http code : 500]", next());
		soapTask("urn:other").start();
		assertTrue(next().startsWith("failed "));

		// a file that is gone by the time of the upload
		MultipartUploadTask upload = uploadTask(new long[2]);
		// gone.mp4 was never created in the temporary folder.
		upload.setFile(new File(dir, "gone.mp4"), "video");
		upload.start(MultipartUploadTask.MODE_SERIAL);
		assertTrue(got.toString(), next().startsWith("failed "));
	}
}
