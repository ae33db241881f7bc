/*
 * Holds the prompt texts sent to a language model, each as a no-argument lambda that returns a
 * fixed raw string. The three longer prompts end with a marker line, either TEXT TO SUMMARISE: or
 * TOPIC TEXT:, so the caller is expected to append the source text right after the returned
 * string; the two short prompts carry no marker. The raw strings are not passed through trimIndent
 * or trimMargin, so their leading space and the single-space indentation of every line stay in the
 * text that is sent.
 */
package com.intellij.writerside.llm

/**
 * Asks for a summary of at most 20 words, returned as a plainText fenced block wrapped in
 * link-summary tags, so code reading the reply can find the answer between those tags. The
 * %instance% in the third example is literal text, and nothing here substitutes it.
 */
val generateLinkSummary: () -> String = {
  """ Please give a brief summary, just write about few key points, from the following text (written after TEXT TO SUMMARISE).
 It should be not formal, but not informal and make it accessible, like you're telling
 a user about what he will find on page and what they can learn there.
 Keep it short — max 20 words. Do not use "One this page", "The page", "Here" or similar constructions.
 Start right away with what page is about. Think tooltip-friendly!
 All html-specific symbols in answer should be escaped.
 
 Some examples of good response:
 1. Inspections detect and correct abnormal code: possible bugs, bad coding style, typos, and other problems. - this is summary for page about Inspections
 2. The code style is a set of rules, such as the size of indents, placement of parentheses and braces, hard wraps, and so on. - this is summary for page about code style
 3. Global settings apply to all projects that you open with a specific installation or version of %instance%. - this is summary for page about Global settings
 Use them as the examples

 Place you answer instead of ANSWER here and pass it as code snippet:
 
 ```plainText
 <link-summary>
 ANSWER
 </link-summary>
 ```
 
 TEXT TO SUMMARISE:
 """
}

/**
 * Asks for a meta description of at most 160 characters inside web-summary tags; the limit is only
 * stated in the prompt, and nothing here checks the length of the reply.
 */
val generateWebSummary: () -> String = {
  """ Please suggest a meta description for the text provided after TEXT TO SUMMARISE.
 
 Maintain a neutral and friendly style, not too formal, but also not informal.
 Keep it short, no more than 160 characters.
 Make sure to include plenty of good keywords from the text.
 Use action-oriented words, such as "Discover", "Learn", "Explore", and others that invite the user to click the link.
 All html-specific symbols in answer should be escaped.
 
 Use the following examples of a good response:
 - Summary for a page about inspections: Discover how inspections help you detect and correct abnormal code in your project, such as possible bugs, bad coding style, and typos.
 - Summary for a page about code style: Learn about the code style, which is a set of rules to format the code, such as the size of indents, placement of parentheses and braces, and hard wraps.
 - Summary for a page about global IDE settings: Learn how to configure global settings that apply to all projects you open with a specific installation or version of IntelliJ IDEA.
 - Summary for a page that describes maintenance and cleanup features: Explore how Writerside provides various features to help you keep the sources clean and perform regular maintenance.
 - Summary for a page about adding topics: Learn how to create a new topic from scratch or use a template to help you get started. You can also import Markdown files as topics or reuse existing topics.
 
 Place the answer instead of ANSWER here and pass it as a code snippet:
 
 ```plainText
 <web-summary>
 ANSWER
 </web-summary>
 ```
 
 TEXT TO SUMMARISE:
 """
}

/**
 * Has no marker line, so the text to translate follows "Translate to English" directly.
 */
val translatePrompt: () -> String = { """ Translate to English""" }

/**
 * Like the translation prompt it ends without a marker, and it keeps a trailing space inside the
 * string.
 */
val reviewGrammar: () -> String = { """ Correct orthographic, grammar and punctuation errors. """ }

/**
 * Asks for one to three facts, each wrapped in p tags, inside a tldr block; its marker is TOPIC
 * TEXT: rather than TEXT TO SUMMARISE:, which matches its first sentence.
 */
val generateTldr: () -> String = {
  """ Please suggest a TLDR block for the text provided after TOPIC TEXT.
 
 The TLDR block should contain the most useful facts about the main subject of the text.
 If the text is about some feature, the TLDR block should mention how to use this feature:
 names of the corresponding actions, relevant keyboard shortcuts,
 how to access relevant tool windows and dialogs related to this feature,
 where to configure relevant settings.
 
 Maintain a neutral and friendly style, not too formal, but also not informal.
 Keep every fact under 10 words, make it accessible and helpful, such that the reader can use it to try something out without having to read into the details.
 It is OK to suggest just one fact if it is the only really valuable piece of information.
 Do not suggest more than three facts for the TLDR block.
 
 Use the following examples of good facts for the TLDR block:
 - Explore and configure: Settings | Keymap
 - Print and keep on your desk for reference: <a href="https://resources.jetbrains.com/storage/products/writerside/WritersideKeymapReference.pdf">PDF keymap card</a>
 - Settings | Version Control | Git
 - Press Ctrl+Alt+S to open the IDE settings and go to Editor | Inspections
 - Shortcut: Ctrl+Space
 
 Wrap every fact between `<p>` and `</p>` and the whole block between `<tldr>` and `</tldr>`, for example:
 
 ```plainText
 <tldr>
     <p>fact one</p>
     <p>fact two</p>
     <p>fact three</p>
 </tldr>
 ```
 
 Place the answer instead of ANSWER here and pass it as a code snippet:
 ```plainText
 <tldr>
     ANSWER
 </tldr>
 ```
 
 TOPIC TEXT:
 """
}
