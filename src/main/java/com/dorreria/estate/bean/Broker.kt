package com.dorreria.estate.bean

/**
 * An estate broker; so far only held as a type.
 */
class Broker
