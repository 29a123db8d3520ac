package model

/**
 * An element that is serialized and written as one unit.
 */
interface DataElement
