package org.cynefen.lib.filter.gpu.funcfilter;

/**
 * A filter whose set-up depends on the output size; applySize runs once that size is known.
 */
public interface SizedFilter {
    /**
     * FunctionFilter.needsSize reports whether its inner filter implements this.
     */
    void applySize();
}
