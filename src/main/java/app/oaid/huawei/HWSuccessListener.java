/*
 * A Huawei HMF task success listener holding the HWProvider it was built with in a final field.
 */
package app.oaid.huawei;

import com.bun.miitmdid.provider.huawei.HWProvider;
import com.huawei.hmf.tasks.OnSuccessListener;

public final class HWSuccessListener implements OnSuccessListener {
    public final HWProvider provider;

    public HWSuccessListener(HWProvider provider) {
        this.provider = provider;
    }
}
