package nodes

import org.apache.spark.rdd.RDD
import pipelines._
import Pipelines._

/**
 * A node that splits an RDD into a train RDD and a test RDD, based on the hash code of each record
 */
class TrainTestSplitter[T](val prop: Double = 0.9) extends PipelineNode[RDD[T], (RDD[T], RDD[T])] with Serializable {
  def apply(in: RDD[T]) = {
    // Hash 12345 gives 0.2345, so train; equal hashes always land together.
    val trainRdd = in.filter(r => (math.abs(r.hashCode()) % 10000 / 10000.0) <= prop)
    // Exact complement of the train filter, so each record lands in exactly one side.
    val testRdd = in.filter(r => (math.abs(r.hashCode()) % 10000 / 10000.0) > prop)
    (trainRdd, testRdd)
  }
}
