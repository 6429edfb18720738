// Stand-in for mPaaS Nebula H5 container (not served): the container service behind
// H5Utils.getExtServiceByInterface(H5Service.class.getName()).
package com.alipay.mobile.nebulacore.core;

import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.service.H5Service;

public class H5ServiceImpl implements H5Service {

    @Override
    public H5Page getTopH5Page() {
        return H5PageImpl.getTopPage();
    }
}
