package nodes

import pipelines._

import org.apache.spark.rdd.RDD

import utils.Image

/**
 * Serializable so Spark can ship this node inside task closures.
 */
class PCA(descDim: Int, pcaFile: Option[String] = None) extends Pipelines.PipelineNode[RDD[Image], RDD[Image]] with Logging with Serializable {
  def apply(in: RDD[Image]): RDD[Image] = ???
}
