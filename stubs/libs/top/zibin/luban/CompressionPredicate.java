// Stand-in for Luban's CompressionPredicate (not served): false keeps the file uncompressed.
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
