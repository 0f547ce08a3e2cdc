/*
 * The manager and template are fixed when the context is built. The flag and the map are its only
 * mutable state. getParams returns the live map rather than a copy, so a value one controller puts
 * there is seen by any later reader of the same context.
 */
package kd.epm.eb.spread.command.lockcontroller;

import java.util.HashMap;
import java.util.Map;

import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;

/**
 * What both lock contexts hold: the manager and template, the stop flag and the parameters handed
 * from one controller to the next.
 */
public abstract class BaseSpreadLockContext {

    private final IEbSpreadManager ebSpreadManager;
    private final ITemplateModel templateModel;
    /**
     * Starts false; PageViewDimNoLeafController sets it after locking all data of the sheet.
     */
    private boolean stopcommand;
    /**
     * Keys are the controllers' own choice.
     */
    private final Map<String, Object> params = new HashMap<>(16);

    protected BaseSpreadLockContext(IEbSpreadManager ebSpreadManager, ITemplateModel templateModel) {
        this.ebSpreadManager = ebSpreadManager;
        this.templateModel = templateModel;
    }

    public IEbSpreadManager getEbSpreadManager() {
        return ebSpreadManager;
    }

    public ITemplateModel getTemplateModel() {
        return templateModel;
    }

    public boolean isStopcommand() {
        return stopcommand;
    }

    public void setStopcommand(boolean stopcommand) {
        this.stopcommand = stopcommand;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
