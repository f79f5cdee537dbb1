/**
 * The element type of every record that the nodes handle.
 */
package object pipelines {
  type DataType = Double
}
