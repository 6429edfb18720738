// Stand-in for mPaaS Nebula H5 container (not served): the container service, reached through
// H5Utils.getExtServiceByInterface(H5Service.class.getName()).
package com.alipay.mobile.h5container.service;

import com.alipay.mobile.h5container.api.H5Page;

public interface H5Service {

    /** The most recently created page that is not released yet, or null. */
    H5Page getTopH5Page();
}
