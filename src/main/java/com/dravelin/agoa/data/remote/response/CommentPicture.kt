/*
 * Response wrapping a single picture reference, which may be null.
 */
package com.dravelin.agoa.data.remote.response

data class CommentPicture(val picture:String?)
