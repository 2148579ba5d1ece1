// Stand-in for AndPermission's rationale executor: b() goes on with the request, c() cancels it.
package com.yanzhenjie.permission;

public interface i {

    void b();

    void c();

}
