package com.intellij.writerside.annotators;

import org.junit.Test;
import stardust.StartSession;

import static org.junit.Assert.assertTrue;

/**
 * The annotators and external annotators as `inspect` runs them: content hidden for the instance, unreachable external
 * links and images, a video whose codec cannot be read without FFmpeg, and Markdown attribute lists.
 */
public class AnnotatorsTest {
  @Test
  public void annotationsOfTopics() {
    try (StartSession s = StartSession.open("jinspect-docs")) {
      String topic = s.command("inspect Writerside/topics/faults.topic");
      assertTrue(topic, topic.contains("annotation INFORMATION [1603..1633] The p element is not shown in Help Instance"));
      assertTrue(topic, topic.contains("annotation WARNING [2216..2244] The address http://127.0.0.1:9/gone.html returned error 404"));
      assertTrue(topic, topic.contains("annotation WARNING [2265..2292] The address http://127.0.0.1:9/gone.png returned error 404"));
      assertTrue(topic, topic.contains("annotation WARNING [2072..2082] Cannot read the codec information of the video file"));
      assertTrue(topic, topic.contains("annotation WARNING [2504..2531] The address http://127.0.0.1:9/gone.mp4 returned error 404"));
      String tree = s.command("inspect Writerside/hi.tree");
      assertTrue(tree, tree.contains("The address http://127.0.0.1:9/ext.html returned error 404"));
      String notes = s.command("inspect Writerside/topics/notes.md");
      assertTrue(notes, notes.contains("annotation INFORMATION [156..158]  (FLEXMARK_ATTRIBUTE_NAME)"));
      assertTrue(notes, notes.contains("annotation INFORMATION [160..165]  (FLEXMARK_ATTRIBUTE_VALUE)"));
      // a quote's attributes, which the Markdown model moves onto the quote
      assertTrue(notes, notes.contains("annotation INFORMATION [131..136]  (FLEXMARK_ATTRIBUTE_NAME)"));
    }
  }
}
