/*
 * Makes SuggestedArticle another name for SerializableSuggestedArticle; both names denote the same
 * type.
 */
package com.melvinia.beacon.model

typealias SuggestedArticle = SerializableSuggestedArticle
