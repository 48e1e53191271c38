package com.dorreria.mall.event

/**
 * Posted when a store is followed or unfollowed; `collection` is the follow button's state
 * before the change.
 */
class MallCollectionEvent(val collection: Boolean?)
