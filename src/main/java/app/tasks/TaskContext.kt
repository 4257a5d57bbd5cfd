/*
 * Wraps one owner object, such as a crash controller in the tests.
 */
package app.tasks

class TaskContext(@JvmField val owner: Any?)
