/*
 * Wraps a GPUImageFilter as a FunctionFilter, handing the given filter to the superclass
 * constructor and adding no behaviour of its own.
 */
package kada.negativeimage.InvertImage.video;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.cynefen.lib.filter.gpu.funcfilter.FunctionFilter;

public final class FuncFilter extends FunctionFilter {

    public FuncFilter(GPUImageFilter filter) {
        super(filter);
    }
}
