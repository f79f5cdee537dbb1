package nodes

import org.apache.spark.rdd.RDD
import pipelines._

/**
 * Underlying labels are one-based values stored in the first element of each record,
 * so we convert them to zero-based integer labels.
 */
case object ClassLabels extends Pipelines.PipelineNode[RDD[Array[DataType]], RDD[Int]] {
  override def apply(in: RDD[Array[DataType]]): RDD[Int] = {
    // An empty record throws here; a stored label 1 becomes 0.
    in.map(_(0).toInt - 1)
  }
}
