// Stand-in of the host platform, written from the plug-ins' calls: one message of an operation.
package kd.bos.entity.operate.result;

public interface IOperateInfo {
    String getMessage();
}
