// Stand-in for the pre-KitKat "irda" system service: keeps each code string it is given.
package device;

import java.util.ArrayList;
import java.util.List;

public class IrdaService {
    public final List<String> sent = new ArrayList<>();

    public void write_irsend(String codes) {
        sent.add(codes);
    }
}
