/*
 * Stand-in for the host platform's event raised for each base data object of an imported row
 * (kd.bos); the plug-ins of this module read nothing from it.
 */
package kd.bos.entity.datamodel.events;

public class QueryImportBasedataEventArgs {
}
