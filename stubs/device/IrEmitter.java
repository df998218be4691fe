// Stand-in for the phone's IR emitter: a consumer IR service that keeps each transmission's
// frequency and pattern, to be registered as Context.CONSUMER_IR_SERVICE.
package device;

import android.hardware.IConsumerIrService;

import java.util.ArrayList;
import java.util.List;

public class IrEmitter extends IConsumerIrService.Stub {
    public final List<Integer> frequencies = new ArrayList<>();
    public final List<int[]> patterns = new ArrayList<>();

    @Override
    public boolean hasIrEmitter() {
        return true;
    }

    @Override
    public void transmit(String packageName, int carrierFrequency, int[] pattern) {
        frequencies.add(carrierFrequency);
        patterns.add(pattern);
    }

    @Override
    public int[] getCarrierFrequencies() {
        return new int[] {30000, 60000};
    }
}
