package stardust.project.dom.content;

/**
 * Represents a tag for web documents.
 * 
 */
public abstract class WebFileName extends ContentElement {}
