// Stand-in for PermissionsDispatcher 2.x (permissions.dispatcher, not served by any registry):
// PermissionRequest, a pending permission request that a rationale goes on with or drops.
package permissions.dispatcher;

public interface PermissionRequest {
    void proceed();

    void cancel();
}
