/*
 * Collects stateless helpers for copying and writing files with a primary/secondary backup pair,
 * formatting numbers and sizes through BigDecimal, converting text to snake case, waiting on a
 * Condition with a time limit, and describing bitmaps and sets in short text. The formatting
 * helpers chain together: formatByteSize and formatLocalized go through formatTrimmed.
 * formatTrimmed and formatFixed both call toBoundedDecimal to clamp the scale, then strip trailing
 * zeros. copyBackupTo and writeAtomically both treat a secondary file that still exists as the
 * copy to restore over primary. The object's only state is decimalSeparator, which is read once
 * when the object initialises.
 */
package app.util4

import android.content.SharedPreferences
import android.graphics.Bitmap
import android.os.Handler
import android.os.SystemClock
import app.core.BackupFile
import app.core.ToStringBuilder
import app.futures.CallbackFuture
import app.platform.isAndroid8OrLater
import pl.bralavia.commons.ImmutableTimeZone
import pl.bralavia.funnyweather.ControlledRunnable
import queue.EmptyCheck
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.math.BigDecimal
import java.math.BigInteger
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.GregorianCalendar
import java.util.StringJoiner
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.locks.Condition
import kotlin.math.absoluteValue

object AppUtils2 {

  /**
   * Any leftover secondary is restored over primary first, so the copy reads the recovered
   * version. If no primary exists after that, the output is left untouched. Otherwise the output
   * is deleted and rewritten from primary in 1 KiB chunks.
   */
  fun copyBackupTo(inputFile: BackupFile, outputFile: File) {

    val secondary = inputFile.secondary as File
    val primary = inputFile.primary as File

    if( secondary.exists() ) {
      // We have leftover in secondary location

      primary.delete()
      secondary.renameTo(primary)
    }

    if( !primary.exists() ) {
      return
    }

    // Now copy primary -> output
    if( outputFile.exists() ) {
      outputFile.delete()
    }

    if( secondary.exists() ) {
      // We have leftover in secondary location

      primary.delete()
      secondary.renameTo(primary)
    }

    FileInputStream( primary ).use( fun( inputStream: FileInputStream ) {
      FileOutputStream( outputFile ).use( fun( outputStream: FileOutputStream ) {
        val buf = ByteArray(1024)
        while( true ) {
          val read = inputStream.read(buf)
          if( read <= 0 ) break
          outputStream.write(buf, 0, read)
        }
      })
    })
  }

  /**
   * Does nothing when input is missing; otherwise it replaces output with a byte-for-byte copy.
   * Both streams are closed by use even if a read or write throws.
   */
  fun copyFile(input: File, output: File) {
    if( !input.exists() ) return
    if( output.exists() ) {
      output.delete()
    }
    FileInputStream(input).use( fun( inputStream ) {
      FileOutputStream(output).use( fun( outputStream ) {
        val buf = ByteArray(1024)
        while( true ) {
          val read = inputStream.read(buf)
          if( read <= 0 ) break
          outputStream.write(buf, 0, read)
        }
      })
    })
  }

  /**
   * XORs each char of s with the key char at index i mod key length; with a key of length 3, s[4]
   * uses key[1]. The key chars are copied before key.clear() runs, so the XOR works from the copy.
   * A non-empty s needs a non-empty key, or the modulo throws ArithmeticException.
   */
  fun xorWithKey(s: String, key : CharBuffer): CharBuffer {

    val p = key.chars.copyOf()

    key.clear()

    val l = s.mapIndexed(fun(i: Int, it: Char): Char { return (it.code xor
        p[ i % p.size ]
        .code).toChar()
      }).toCharArray()

    val chars = CharBuffer( l )

    l.fill('\u0000')
    p.fill( '\u0000' )

    return chars
  }

  /**
   * True when o equals any of others. With no others it only reports whether o is null, so
   * equalsAny(null) is true and equalsAny(5) is false.
   */
  fun equalsAny( o : Any?, vararg others : Any? ) : Boolean {
    if( others.isEmpty() ) return o == null

    others.forEach {
      if( o == it )  return true
    }

    return false
  }

  /**
   * Yields e.g. "size Expected: 3, got: 4" for the prefix "size". A null prefix drops both the
   * prefix and the space after it.
   */
  @JvmStatic
  fun buildAssertionMessage( expected : Any?, prefix : String?, actual : Any? ) : String {

    val builder = StringBuilder()

    if( prefix !== null ) {
      builder.append( prefix )
      builder.append( ' ' )
    }

    return builder.append("Expected: " )
      .append( expected )
      .append( ", got: " )
      .append( actual ).toString()
  }

  /**
   * Taken from the default locale when AppUtils2 is first initialised and never refreshed, so
   * later locale changes don't reach formatLocalized.
   */
  val decimalSeparator = DecimalFormat().decimalFormatSymbols.decimalSeparator

  /**
   * The unit is chosen by magnitude, so negative sizes scale the same way, and up to three
   * decimals are kept. 1536 gives "1.5 KiB", and 1024 gives "1 KiB" because formatTrimmed strips
   * the trailing zero. Below 1024 the raw count is printed, as in "-512 B".
   */
  fun formatByteSize( bytes : Long ) : String {
    val abs = bytes.absoluteValue
    return when {
      abs < 1 shl 10 -> "$bytes B"
      abs < 1 shl 20 -> formatScaledSize( 3, "KiB", bytes,  1L shl 10 )
      abs < 1L shl 30 ->  formatScaledSize( 3, "MiB", bytes,  1L shl 20 )
      else -> formatScaledSize( 3, "GiB", bytes,  1L shl 30 )
    }
  }

  fun formatScaledSize( maxPlaces : Int,
                        unitSuffix : String,
                        rawBytes : Long, scaleDivisor: Long ) : String {

    return formatTrimmed(1, maxPlaces, rawBytes.toDouble() / scaleDivisor) + " " + unitSuffix
  }

  /**
   * Renders whole degrees and rounded minutes plus a hemisphere letter, with no seconds: latitude
   * -33.5 gives "33°30′S". Minutes that round to 60 carry into the degrees, so 12.9999 gives
   * "13°0′N" rather than "12°60′N". Zero gets N or E.
   */
  fun formatCoordinate( degrees: Double, isLatitude: Boolean ) : String {
    val v = degrees.absoluteValue.toInt() // Truncates toward zero

    val m = roundHalfUp( (degrees.absoluteValue - v) * 60, 0 ).toInt()
    return "${v + m / 60}°" + m % 60 +

      "′" + when( isLatitude ) {
        true -> when( degrees < 0.0 ) { true -> "S" ; else -> "N" }
        else -> when( degrees < 0.0 ) { true -> "W" ; else -> "E" }
    }

  }

  /**
   * Writes each preference as a "key: value" line, overwriting the file. Lines are sorted with
   * String.compareTo, so the order is by char code and uppercase keys come before lowercase ones.
   * Values are printed with their toString.
   */
  @Throws( IOException::class )
  fun writePreferences( file : File, preferences: SharedPreferences ) {

    FileWriter( file ).use {
      PrintWriter( it ).use { writer ->

        val all = preferences.all
        val sortedKeys = ArrayList<Map.Entry<String, *>>(all.size)

        for( entry in all.entries )
          sortedKeys.add(entry)

        sortedKeys.sortWith(
          Comparator<Map.Entry<String, *>> { o1, o2 ->
          o1.key.compareTo(o2.key)
        })

        for( t in sortedKeys ) {
          writer.println( t.key + ": " + t.value )
        }
      }
    }

  }

  /**
   * Uses the same line format as writePreferences, ordered by StringObjectEntry's natural
   * ordering. The set is copied into a list first because a HashSet has no order to sort.
   */
  @Throws( IOException::class )
  fun writePairs( file : File, set: HashSet<StringObjectEntry> ) {

    FileWriter( file ).use {
      PrintWriter( it ).use { writer ->

        val list = ArrayList<StringObjectEntry>( set.size )

        list.addAll( set )

        list.sort()

        for( t in list )
          writer.println( t.key + ": " + t.value )
      }
    }

  }

  /**
   * Lowercases the text and separates words with '_'. "HelloWorld" gives "hello_world" and "ABC"
   * gives "a_b_c". "Hello World" also gives "hello_world": the space becomes '_', and the capital
   * after it adds no second one. Any other non-alphanumeric char also becomes '_', except in first
   * position, where it is dropped; a leading '_' is kept.
   */
  fun toSnakeCase(input: String): String {

    val len = input.length
    if( len == 0 ) return ""

    val t = StringBuilder( input.length )

    var i = 0

    // The first character never gets a separator in front of it

    var c = input[i++]

    if( c == '_' || c.isLetterOrDigit() ) {
      t.append( c.lowercaseChar() )
    }

    while( i < len ) {
      c = input[i++]

      when( c ) {
        '_' -> { t.append('_') }
        else -> {

          when {
            !c.isLetterOrDigit() -> {
              t.append('_')
            }
            else -> when( c.isUpperCase() ) {
              true -> {
                // i was already advanced past c, so input[i - 2] is the char before c. Inside the
                // loop i is at least 2, so this index stays valid.
                if( !input[i - 2].isWhitespace() ) {
                  t.append('_')
                }
                t.append(c.lowercaseChar())
              }
              else -> {
                if( c.isWhitespace() ) { t.append('_') } else {
                  t.append(c)
                }
              }
            }
          }

        }
      }
    }
    return t.toString()
  }

  /**
   * Joins items with ", " between prefix and suffix. When emptyText is given, a joiner that never
   * received an add yields prefix + emptyText + suffix; createJoiner("[", "]", "none") gives
   * "[none]". Without emptyText, StringJoiner's default of prefix + suffix applies.
   */
  fun createJoiner( prefix : String, suffix : String = "", emptyText : String? = null ) : StringJoiner {

    val j = StringJoiner( ", ", prefix, suffix )

    when( emptyText ) {
      null -> {}
      else -> j.setEmptyValue( prefix + emptyText + suffix )
    }


    return j
  }

  /**
   * Posts r wrapped in a ControlledRunnable tied to a new completer, and returns that completer's
   * future. Handler.post returns false when the message can't be queued, typically because the
   * looper is quitting. In that case the future is cancelled at once, without interrupting.
   */
  fun postAndTrack(
    handler: Handler, r: Runnable
  ): CallbackFuture<Unit> {

    val completer = CallbackFuture.newCompleter<Any?>( true )
    val cb = handler.post(
      ControlledRunnable(
        completer,
        r, 1 ) )

    @Suppress("UNCHECKED_CAST")
    val cf = completer.future as CallbackFuture<Unit>

    when( cb ) {
      true -> {}
      else -> cf.cancel(false)
    }

    return cf
  }

  /**
   * Decodes through FileReader, so the platform default charset applies. Half the byte length only
   * sets the initial StringBuilder capacity. The loop appends 1024-char chunks until read reports
   * the end of the file.
   */
  @Throws( IOException::class )
  fun readFileText(file : File) : String {

    if( !file.exists() ) throw FileNotFoundException( file.toString() )

    val len2 = (file.length() / 2).toInt()
    val builder = StringBuilder( len2 )

    BufferedReader( FileReader( file ) ).use { reader ->
      val chars = CharArray(1024)
      while( true ) {
        val rd = reader.read(chars)
        if( rd <= 0 ) break
        builder.append(chars, 0, rd)
      }
    }

    return builder.toString()
  }

  /**
   * BigDecimal(value) keeps the exact binary value, and ties are decided on that value. 2.5 at 0
   * places gives 3.0, but 2.675 at 2 places gives 2.67 because the stored double lies just below
   * 2.675.
   */
  fun roundHalfUp(
    value : Double,
    maxPlaces : Int) : Double {

    // BigDecimal can't represent NaN or infinity and throws NumberFormatException for them, so
    // such values pass through unchanged.
    if( value.isNaN() || value.isInfinite() ) return value

    return BigDecimal( value )
      .setScale( maxPlaces, RoundingMode.HALF_UP )
      .toDouble()
  }

  /**
   * Returns the exact value with its scale clamped into minPlaces..maxPlaces. BigDecimal(0.1)
   * carries scale 55, so maxPlaces 2 rounds it to 0.10. BigDecimal(2.0) has scale 0, so minPlaces
   * 1 pads it to 2.0. Padding only adds zeros, so rounding matters only when digits are cut.
   */
  fun toBoundedDecimal(
    v : Double,
    minPlaces : Int,
    maxPlaces : Int,
    rounding : RoundingMode) : BigDecimal {

    // Negative bounds, or minPlaces above maxPlaces, throw IllegalArgumentException.
    require( maxPlaces >= 0 ) { "minPlaces: $maxPlaces<0" }
    require( minPlaces >= 0 ) { "maxPlaces: $minPlaces<0" }
    require( minPlaces <= maxPlaces ) { "$minPlaces > $maxPlaces" }

    var bd = BigDecimal( v )
    if( bd.scale() > maxPlaces ) {
      bd = bd.setScale( maxPlaces, rounding )
    }
    else if( bd.scale() < minPlaces ) {
      bd = bd.setScale( minPlaces, rounding )
    }
    return bd
  }

  /**
   * Rounds half-up to p places, then strips trailing zeros, so formatFixed(2, 1.5) gives "1.5",
   * not "1.50". With p 0, formatFixed(0, 2.5) rounds to 3 and prints "3" through toInt. NaN and
   * infinities come back as "NaN", "Infinity" or "-Infinity".
   */
  fun formatFixed(p : Int, v : Double) : String {

    if( v.isNaN() || v.isInfinite() ) return v.toString()

    val bd = toBoundedDecimal(v, p, p, RoundingMode.HALF_UP)

    // Math performed, now formatting

    return when {
      p == 0 && bd.scale() == 0 -> {
        bd.toInt().toString()
      }
      else -> (
        when( bd.signum() ) {
          // A zero of any scale, including a rounded -0.0, is replaced by a plain 0, so the result
          // is "0" rather than "0.00".
          0 -> BigDecimal( BigInteger.ZERO, 0 )
          else -> bd.stripTrailingZeros()
        }
        ).toPlainString()
    }
  }

  /**
   * formatTrimmed(0, 2, 3.14159) gives "3.14". formatTrimmed(1, 3, 2.0) gives "2", because the
   * zero padded in for minPlaces is stripped again.
   */
  fun formatTrimmed( minPlaces : Int, maxPlaces : Int, v : Double ) : String {

    if( v.isNaN() || v.isInfinite() ) return v.toString()

    val bd = toBoundedDecimal(v, minPlaces, maxPlaces, RoundingMode.HALF_UP)

    // Math performed, now formatting

    return when {
      // With maxPlaces 0 the value has already been rounded to a whole number, which toInt prints
      // directly.
      maxPlaces == 0 ||
          ( minPlaces == 0 && bd.scale() == 0 ) -> {
        bd.toInt().toString()
      }
      else -> (
          when( bd.signum() ) {
          0 -> BigDecimal( BigInteger.ZERO, 0 )
          else -> bd.stripTrailingZeros()
        }
        ).toPlainString()
    }
  }

  /**
   * Produces the same digits as formatTrimmed with '.' swapped for decimalSeparator; "1.5" becomes
   * "1,5" where the separator is a comma. toPlainString adds no grouping, so at most one char is
   * replaced.
   */
  fun formatLocalized( minPlaces : Int, maxPlaces : Int, v : Double ) : String {
    return formatTrimmed( minPlaces, maxPlaces, v ).let {
      when( val s = decimalSeparator ) {
        '.' -> it
        else -> it.replace( '.', s )
      }
    }
  }

  /**
   * Waits until state reports true and re-checks after every wake-up, whether signalled or
   * spurious. One 2048 ms budget, measured on uptimeMillis, covers all the waits together: after
   * 1500 ms, the next await gets 548 ms. The caller must hold the lock the condition belongs to,
   * as Condition.await requires.
   */
  @Throws( TimeoutException::class )
  fun awaitCondition(
    condition: Condition,
    state: EmptyCheck ) {

    val begin_ = SystemClock.uptimeMillis()
    var interrupted = false

    while( !state.getAsBoolean() ) {

      val elpsd = SystemClock.uptimeMillis() - begin_

      if( elpsd >= 2048 ) {
        if( interrupted ) Thread.currentThread().interrupt()
        throw TimeoutException(

          "Timeout: ${2048}ms, waited $elpsd ms.")
      }

      try {
        condition.await( 2048 - elpsd,
          TimeUnit.MILLISECONDS )
      }
      catch( e: InterruptedException ) {
        // An interrupt doesn't end the wait. It is remembered, and the thread's interrupt flag is
        // set again before the method returns or throws TimeoutException.
        interrupted = true
      }
    }
    if( interrupted ) Thread.currentThread().interrupt()
  }

  /**
   * Lists width, height, density, config, the allocation size through formatByteSize and, on
   * Android 8 or later, the color space. A recycled bitmap is described only as "recycled", and
   * none of its properties are read.
   */
  fun describeBitmap( bitmap : Bitmap ) : String {

    val s = ToStringBuilder("Bitmap", 26)
    if ( bitmap.isRecycled ) {

      s.joiner.add("recycled")
    }
    else {
      s.field( bitmap.width, "width")
      s.field( bitmap.height, "height")
      s.field( bitmap.density, "density")
      s.field( bitmap.config, "config")
      s.field(
        formatByteSize(bitmap.allocationByteCount.toLong()),
        "allocBytes")
      // Bitmap.colorSpace exists only from API level 26, so it is read only behind this check.
      if( isAndroid8OrLater() ) {
        s.field(bitmap.colorSpace, "colorSpace")
      }
    }
    return "" + s
  }

  /**
   * Prints the size and the elements, as in "set: size: 2, [{a}, {b}]". Appending stops once the
   * text passes 64 chars, and longer output is cut to 64 chars and ends in "<...>]". A null set
   * gives null, and an empty one gives "set: size: 0, []".
   */
  fun describeSet( set : Set<String>? ) : String? {
    if( set === null ) return null
    val LIM = 64
    val builder = StringBuilder( LIM )

    val sz = set.size
    builder.append("set: size: ").append(sz).append(", [")

    val it = set.iterator()
    while( it.hasNext() ) {
      builder.append("{").append(it.next()).append("}, ")

      if( builder.length > LIM ) break
    }
    // Removes the ", " left after the last appended element. An empty set appended no element, so
    // nothing is removed.
    if( sz > 0 ) {
      builder.delete(builder.length - 2, builder.length)
    }

    if( builder.length > LIM ) {
      builder.setLength(LIM)
      builder.append("<...>")
    }
    return builder.append(']').toString()
  }

  /**
   * Sets the zone, when one is given, and the time on the caller's calendar, which stays modified
   * afterwards. It then reads the hour, 0 to 23, in that calendar's zone. A null zone keeps the
   * calendar's current one.
   */
  fun getHourOfDay(
    time_millis : Long,
    timeZone_to_set : ImmutableTimeZone?,
    calendar : GregorianCalendar ) : Int {
    return calendar.apply {
      if( timeZone_to_set !== null )
        timeZone = timeZone_to_set
    }
      .apply { timeInMillis = time_millis }[GregorianCalendar.HOUR_OF_DAY]
  }

  /**
   * OutputStreamWriter without a charset encodes with the platform default. Closing it flushes the
   * buffered chars before the stream is closed.
   */
  @Throws( IOException::class )
  fun writeText( file : File, value : String ) {

    FileOutputStream( file ).use { stream ->
      val outputStreamWriter = OutputStreamWriter(
        stream)

      outputStreamWriter.use {
        it.write(value)
      }
    }
  }

  /**
   * Writes s as UTF-8 through target.openForWrite, keeping secondary as the fallback. If the write
   * throws, the stream is synced and closed, primary is deleted and secondary renamed over it,
   * then the IOException is rethrown. If openForWrite itself throws, nothing is restored. On
   * success the data is synced, the stream closed and secondary deleted. Failures of sync and
   * close are ignored.
   */
  @Throws( IOException::class )
  fun writeAtomically(
    s : String,
    target : BackupFile
  ) {

    val primary = target.primary as File
    val secondary = target.secondary as File

    var fileOS: FileOutputStream? = null
    try {
      fileOS = target.openForWrite()
      fileOS.write( s.toByteArray() )
    }
    catch ( e : IOException ) {
      if ( fileOS != null ) {
        try {
          fileOS.fd.sync()
        }
        catch ( ignored : IOException ) {
        }
        try {
          fileOS.close()
          primary.delete()
          secondary.renameTo(primary)
        }
        catch ( ignored : IOException ) {
        }
      }
      throw e // Throw IOE to indicate write failure
    }
    try {
      // fd.sync flushes the written bytes to the storage device, so the fallback is deleted only
      // after the new data has reached it.
      fileOS!!.fd.sync()
    }
    catch ( ignored: IOException ) {
    }
    try {
      fileOS!!.close()
      secondary.delete()
    }
    catch ( ignored: IOException ) {
    }
  }

  /**
   * A null obj is added as "null"; other values are added through their toString.
   */
  fun StringJoiner.addValue( obj : Any? ) : StringJoiner = add( "$obj" )

  /** "[message] Expected [expected], got [actual]." for argument checks (require). */
  fun expectationMessage( expected : Any?, message : String, actual : Any? ) : String =
    "$message Expected $expected, got $actual."
}
