// Stand-in for Glide (see com.bumptech.glide.Glide): how a resource is shown (none here).
package com.bumptech.glide.request.transition;

public interface Transition<R> {
}
