package moe.seldato.gd.gkquery.model

/**
 * The service's answer: code 200 carries data, any other code a message telling why not.
 */
class QueryResult<T>(val code: Int, val msg: String?, val data: T?)
