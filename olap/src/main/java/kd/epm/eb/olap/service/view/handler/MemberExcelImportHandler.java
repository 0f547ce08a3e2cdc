package kd.epm.eb.olap.service.view.handler;

/**
 * Member Excel import; its class names the log category of the import handlers.
 */
public class MemberExcelImportHandler {
}
