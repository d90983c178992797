// Small replacement for Luban's CompressionPredicate, written for this project: only the members the library calls.
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
