package jp.co.branevan.pjqconnection;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.branevan.pjqconnection.model.DeviceInfo;
import jp.co.branevan.pjqconnection.model.PortItem;
import jp.co.branevan.pjqconnection.ui.adapter.DeviceListAdapter;
import jp.co.branevan.pjqconnection.ui.adapter.PortListAdapter;
import jp.co.branevan.pjqconnection.ui.adapter.RemoteControlAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Icons the adapters look up by a name built at run time (getIdentifier): a missing one only
 * shows for that one model, port or state, so each is checked here through the adapters.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout parent = new FrameLayout(activity);

    @Test
    public void everyProjectorModelHasAnIconForEveryStatus() {
        for (int type = 0; type <= 4; type++) {
            for (int status = 0; status <= 2; status++) {
                DeviceInfo device = new DeviceInfo();
                device.setType(type);
                device.setStatus(status);
                View row = new DeviceListAdapter(Collections.singletonList(device), 0).getView(0, null, parent);
                assertNotNull("pj" + type + " status " + status,
                        ((ImageView) row.findViewById(R.id.icon)).getDrawable());
            }
        }
    }

    @Test
    public void everyInputPortHasAnIconForEveryState() {
        List<PortItem> ports = new ArrayList<>(new DeviceInfo().getPortlist());
        PortListAdapter settingList = new PortListAdapter(activity, ports);
        RemoteControlAdapter remote = new RemoteControlAdapter(ports, activity);
        for (int i = 0; i < ports.size(); i++) {
            String type = ports.get(i).getType();
            assertNotNull(type, ((ImageView) settingList.getView(i, null, parent)
                    .findViewById(R.id.port_img)).getDrawable());
            for (int state = 0; state < 3; state++) {
                remote.setConnectOk(state > 0);
                ports.get(i).setStatus(state == 2);
                assertNotNull(type + " state " + state, ((ImageView) remote.getView(i, null, parent)
                        .findViewById(R.id.port_img)).getDrawable());
            }
        }
    }
}
