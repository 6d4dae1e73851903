// Stand-in of the host platform, written from the plug-ins' calls: a plug-in, as callbacks name it.
package kd.bos.form.plugin;

public interface IFormPlugin {
}
