/*
 * Drives the Spring MVC dispatcher loaded from the servlet XML through MockMvc and checks model
 * attributes, forwarded views, JSON bodies and downloaded bytes for each endpoint. setUp rebuilds
 * MockMvc from the shared web context before every test. The download test writes its own file
 * first. It then also calls the controller directly with a response whose stream fails, to check
 * that no descriptor stays open.
 */
package com.evmeno.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.file.Files;

import javax.servlet.ServletOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.DelegatingServletOutputStream;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.filter.FormContentFilter;

@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("file:src/main/webapp/WEB-INF/dispatcher-servlet.xml")
public class RestControllerTest {
	@Autowired
	private WebApplicationContext context;
	private MockMvc mockMvc;

	@Before
	public void setUp() {
		// FormContentFilter turns the urlencoded body of a PUT into request parameters, so without
		// it the put request would carry no user parameter.
		mockMvc = MockMvcBuilders.webAppContextSetup(context).addFilter(new FormContentFilter()).build();
	}

	@Test
	public void loginPostAndPutShowTheUser() throws Exception {
		mockMvc.perform(post("/login.do").param("user", "taro"))
				.andExpect(model().attribute("loginUser", "taro"))
				.andExpect(forwardedUrl("/WEB-INF/views/login/hello.jsp"));
		// Here the user travels in the request body, not the query, so this step depends on the
		// filter added in setUp.
		mockMvc.perform(put("/login_put.do").contentType(MediaType.APPLICATION_FORM_URLENCODED).content("user=hanako"))
				.andExpect(model().attribute("loginUser", "hanako"))
				.andExpect(forwardedUrl("/WEB-INF/views/login/hello.jsp"));
	}

	@Test
	public void welcomeAnswersUserAsJson() throws Exception {
		mockMvc.perform(get("/welcome"))
				.andExpect(content().string("{\"id\":1,\"name\":\"Name: aaa\",\"address\":\"Address: bbb\"}"));
	}

	@Test
	public void cuckooSendsTheFile() throws Exception {
		File f = new File("C:\\WM_Bin\\cuckoo.img");
		// A length of 3000 with a non-zero last byte makes a truncated or zero-filled tail fail
		// the byte comparison.
		byte[] bytes = new byte[3000];
		bytes[2999] = 9;
		Files.write(f.toPath(), bytes);
		try {
			mockMvc.perform(get("/cuckoo.do"))
					.andExpect(header().string("Content-Disposition", "attachment;filename=cuckoo.img"))
					.andExpect(content().bytes(bytes));
			MockHttpServletResponse broken = new MockHttpServletResponse() {
				@Override
				public ServletOutputStream getOutputStream() {
					// An unconnected PipedOutputStream throws IOException on write, which forces
					// getImage down its failure path.
					return new DelegatingServletOutputStream(new PipedOutputStream());
				}
			};
			// Counts this process's open file descriptors through Linux procfs, so an equal count
			// afterwards shows that the file getImage opened was closed despite the exception.
			int open = new File("/proc/self/fd").list().length;
			try {
				new RestController().getImage(new MockHttpServletRequest(), broken);
				fail();
			} catch (IOException e) {
			}
			assertEquals(open, new File("/proc/self/fd").list().length);
		} finally {
			// Removes the fixture file even when an assertion above fails.
			f.delete();
		}
	}

	@Test
	public void uploadSetsTheNameOnlyForANonEmptyFile() throws Exception {
		mockMvc.perform(multipart("/upload.do").file(new MockMultipartFile("file", "abc".getBytes())).param("name", "jiro"))
				.andExpect(model().attribute("loginUser", "jiro"))
				.andExpect(forwardedUrl("/WEB-INF/views/login/hello.jsp"));
		// A zero-length upload still forwards to hello.jsp but must leave loginUser unset.
		mockMvc.perform(multipart("/upload.do").file(new MockMultipartFile("file", new byte[0])).param("name", "jiro"))
				.andExpect(model().attributeDoesNotExist("loginUser"))
				.andExpect(forwardedUrl("/WEB-INF/views/login/hello.jsp"));
	}
}
