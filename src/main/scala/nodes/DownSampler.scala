package nodes

import org.apache.spark.rdd.RDD
import pipelines._

/**
 * Transformer that takes a random sample of input items
 * @param p proportion of data to keep
 */
class DownSampler[U](val p: Double) extends Pipelines.PipelineNode[RDD[U], RDD[U]] with Serializable {
  /**
   * Sampling without replacement under a fixed seed repeats across runs; p is an expected
   * fraction.
   */
  def apply(in: RDD[U]) = in.sample(false, p, 42)
}
