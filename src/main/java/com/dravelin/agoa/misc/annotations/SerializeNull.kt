/*
 * Runtime-retained marker for fields. SerializableAsNullConverter writes such fields to JSON even
 * when they are null.
 */
package com.dravelin.agoa.misc.annotations

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class SerializeNull
