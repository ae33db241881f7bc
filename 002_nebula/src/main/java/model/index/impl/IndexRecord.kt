/*
 * Index-side copy of a search record; data-class equality lets result sets drop a record that was
 * found twice.
 */
package model.index.impl

import nebula.search.index.SearchRecord

internal data class IndexRecord(val pageTitle: String, val mainTitle: String, val content: String, val url: String) {

	companion object {
		/**
		 * The page title is the subtitle, or the main title when there is no subtitle.
		 */
		fun from(searchRecord: SearchRecord): IndexRecord {
			return IndexRecord(
				pageTitle = searchRecord.subtitle ?: searchRecord.title,
				mainTitle = searchRecord.title,
				content = searchRecord.content,
				url = searchRecord.url
			)
		}
	}
}
