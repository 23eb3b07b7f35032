/*
 * Value type pairing a username with an optional avatar path; equality compares both fields.
 */
package com.calvera.vn.mapVoice.movie

data class ClientProfile(val username: String, val avatarPath: String?)
