/*
 * Receives the commands that a Component fires ("DCCL", "DCIL", "DCM").
 */
package core;

public interface Refreshable {
    void refresh(Object command);
}
