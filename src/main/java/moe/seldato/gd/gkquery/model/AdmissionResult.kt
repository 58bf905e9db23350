/*
 * Data of a successful admission query, filled by Gson from the reply.
 */
package moe.seldato.gd.gkquery.model

class AdmissionResult(val name: String, val number: String, val school: String, val major: String)
