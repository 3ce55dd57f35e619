// Stand-in for the R8 name j.f_2: okio's ByteString (okio-jvm is on the classpath).
package j

typealias f_2 = okio.ByteString
