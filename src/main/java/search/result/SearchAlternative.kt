package search.result

/** Another place a search result may stand for. */
class SearchAlternative
