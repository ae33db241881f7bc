/*
 * Maps one settings element to typed accessors for its subtags. Three cache sections share the
 * SubsystemSettings type, property bundles use their own type, and a repeatable caps list can be
 * added to at the end or at a given index.
 */
package stardust.project.dom.config.containers;

import com.intellij.util.xml.SubTag;
import com.intellij.util.xml.SubTagList;
import com.intellij.util.xml.TagValue;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.dom.config.items.base.DomItem;

public abstract class IhpSettings extends DomItem
{
	@NotNull
	@SubTag("icon-cache")
	public abstract SubsystemSettings getIconCacheSettings();

	@NotNull
	@SubTag("keymap-cache")
	public abstract SubsystemSettings getKeymapCacheSettings();

	@NotNull
	@SubTag("propbundle-cache")
	public abstract PropBundleSettings getPropBundleCacheSettings();

	/**
	 * This getter is marked not-null and returns the tag's text content, unlike the two flag-like
	 * values below, which may be null when the tag is absent.
	 */
	@NotNull
	@SubTag("id-generator-method")
	@TagValue
	public abstract String getidGenerator();

	@Nullable
	@SubTag("disable-web-name-preprocessing")
	@TagValue
	public abstract String getDisableWebNamePreprocessing();

	@Nullable
	@SubTag("smart-ignore-vars")
	@TagValue
	public abstract String getSmartIgnoreVars();

	@NotNull
	@SubTag("video-cache")
	public abstract SubsystemSettings getVideoCacheSettings();

	@NotNull
	@SubTagList("caps")
	public abstract List<CapsSettings> getCaps();

	/**
	 * These adders have no tag annotation of their own, so the caps list getter above is the only
	 * place that names the caps tag.
	 */
	@NotNull
	public abstract CapsSettings addCaps();

	@NotNull
	public abstract CapsSettings addCaps(int index);
}
