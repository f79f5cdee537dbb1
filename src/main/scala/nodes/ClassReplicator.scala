/*
 * Repeats each array in a Spark RDD a fixed number of times, keeping the repeats together.
 */
package nodes

import org.apache.spark.rdd.RDD
import pipelines.{DataType, Pipelines}

/**
 * Zero or negative times gives an empty RDD, because the range 0 until times is empty.
 */
case class ClassReplicator(times: Int) extends Pipelines.PipelineNode[RDD[Array[DataType]], RDD[Array[DataType]]] {
  // Emits each input array `times` times.
  override def apply(in: RDD[Array[DataType]]): RDD[Array[DataType]] = in.flatMap(arr => (0 until times).map(t => arr).iterator)
}
