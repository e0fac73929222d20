/*
 * A Huawei HMF task failure listener holding the HWProvider it was built with in a final field.
 */
package app.oaid.huawei;

import com.bun.miitmdid.provider.huawei.HWProvider;
import com.huawei.hmf.tasks.OnFailureListener;

public final class HWFailureListener implements OnFailureListener {
    public final HWProvider provider;

    public HWFailureListener(HWProvider provider) {
        this.provider = provider;
    }
}
