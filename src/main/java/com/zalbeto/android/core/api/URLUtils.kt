/*
 * Encodes strings for use as URL path segments.
 */
package com.zalbeto.android.core.api

import java.net.URLEncoder
import java.nio.charset.Charset

object URLUtils {

  /**
   * query-param escaping
   * @see java.net.URLEncoder
   */
  fun encodePathSegment(segment: String, charset: Charset = Charset.forName("UTF-8")): String {

    // URLEncoder turns spaces into '+' and a literal '+' into %2B, so this replace changes only
    // spaces.
    return URLEncoder.encode(segment, charset.name()).replace("+", "%20")
  }
}
