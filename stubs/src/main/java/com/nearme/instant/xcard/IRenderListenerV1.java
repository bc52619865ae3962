// Stand-in for a type of the quick-app card client SDK (its SDK can't be had).
package com.nearme.instant.xcard;

public interface IRenderListenerV1 {
}
