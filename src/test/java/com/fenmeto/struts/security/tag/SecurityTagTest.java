/*
 * Starts one embedded Tomcat for the whole class with the sample security configuration loaded.
 * The tests request JSP pages over HTTP and compare their output with whitespace collapsed, and
 * the server is stopped and destroyed after the last test.
 */
package com.fenmeto.struts.security.tag;

import static org.junit.Assert.*;

import com.fenmeto.struts.security.StrutsSecurityManagerTest;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// Runs the tags in a real JSP host: an embedded Tomcat serving src/test/webapp on loopback.
public class SecurityTagTest {

	private static Tomcat tomcat;

	@BeforeClass
	public static void start() throws Exception {
		StrutsSecurityManagerTest.loadSample();
		tomcat = new Tomcat();
		tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
		// Port 0 lets the system pick a free port, which get reads back later through
		// getLocalPort.
		tomcat.setPort(0);
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		tomcat.addWebapp("", new File("src/test/webapp").getAbsolutePath());
		tomcat.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}

	private static HttpURLConnection get(String path) throws Exception {
		return (HttpURLConnection) new URL("http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + path).openConnection();
	}

	private static String read(InputStream stream) throws Exception {
		try (InputStream in = stream; Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes next() return the whole stream, and collapsing whitespace
			// makes the comparison ignore JSP layout.
			return s.useDelimiter("\\A").next().replaceAll("\\s+", " ").trim();
		}
	}

	@Test
	public void showsGrantedOrDeniedBodies() throws Exception {
		// A manager sees the review and rota bodies granted and top denied; a supervisor gets the
		// opposite.
		assertEquals("review+ rota+ top-", read(get("/tags.jsp?role=manager").getInputStream()));
		assertEquals("review- rota- top+", read(get("/tags.jsp?role=supervisor").getInputStream()));
	}

	@Test
	public void failsASubTagOutsideASecurityTag() throws Exception {
		HttpURLConnection stray = get("/stray.jsp");
		// The failing page is read from the error stream, because getInputStream throws for a 500
		// response.
		assertEquals(500, stray.getResponseCode());
		assertTrue(read(stray.getErrorStream()).contains("Security sub tag not allowed outside a security tag"));
	}
}
