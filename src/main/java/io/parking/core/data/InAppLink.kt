package io.parking.core.data

/**
 * An entry of the remote in_app_links_json list.
 */
class InAppLink
