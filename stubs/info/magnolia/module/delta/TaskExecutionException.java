/* Stands in for the host's failure of an install or update task. */
package info.magnolia.module.delta;

public class TaskExecutionException extends Exception {
}
