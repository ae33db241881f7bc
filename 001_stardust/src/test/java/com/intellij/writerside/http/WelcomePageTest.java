package com.intellij.writerside.http;

import org.junit.Test;
import stardust.StartSession;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;

/**
 * The welcome page the startup opens once the agreement is accepted: it is served by the built-in server, and its links
 * ask the IDE to act through the action handler, with the project and token of the page's own address.
 */
public class WelcomePageTest {
  @Test
  public void theWelcomePageIsServedAndItsTopicLinkCreatesATopicThroughTheHandler() {
    try (StartSession s = StartSession.open("starter")) {
      String tabs = s.command("tabs");
      Matcher opened = Pattern.compile("url=http://localhost:\\d+(/writerside-onboarding/index\\.html\\?[^\"]+)\"").matcher(tabs);
      assertTrue(tabs, opened.find());
      String address = opened.group(1);

      String page = s.command("http " + address);
      assertTrue(page, page.startsWith("HTTP 200 text/html"));
      assertTrue(page, page.contains("data-action=\"topic/empty\"") && page.contains("'/writerside-action/'"));

      // The page's script reads the project and the token from its address, as here.
      Map<String, String> query = new HashMap<>();
      for (String pair : address.substring(address.indexOf('?') + 1).split("&")) {
        query.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
      }
      String project = "?project=" + URLEncoder.encode(query.get("project"), StandardCharsets.UTF_8);

      // Without the page's token the handler refuses and nothing opens.
      String refused = s.command("http /writerside-action/topic/empty" + project + "&_ijt=not-the-token");
      assertTrue(refused, refused.startsWith("HTTP 403") && !refused.contains("Dialog '"));

      String clicked = s.command("http /writerside-action/topic/empty" + project + "&_ijt=" + query.get("_ijt"));
      assertTrue(clicked, clicked.startsWith("HTTP 200") && clicked.contains("Dialog 'New Topic: Empty Topic'"));
      s.command("type 1 From the welcome page");
      s.command("press OK");
      assertTrue(s.text("Writerside/topics/from-the-welcome-page.md").contains("From the welcome page"));
      assertTrue(s.text("Writerside/hi.tree").contains("topic=\"from-the-welcome-page.md\""));

      // The "create project" link opens the host's New Project dialog.
      assertTrue(s.command("http /writerside-action/create/project" + project + "&_ijt=" + query.get("_ijt")).contains("Dialog 'New Project'"));
      s.command("press Cancel");
    }
  }
}
