/*
 * Holds a latitude and longitude pair, both kept as strings.
 */
package com.mirinor.materialislands

class SimpleLocation(val lat: String, val long: String)
