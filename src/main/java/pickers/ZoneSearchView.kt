package pickers

/** A list that narrows to the entries matching a typed zone or space number. */
interface ZoneSearchView {
  fun setQuery(query: String, exactMatch: Boolean = false)
}
