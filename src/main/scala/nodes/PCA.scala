/*
 * Reduces each pixel's channel vector to descDim values, fitting the projection by PCA over all
 * pixels or reading it from a comma-separated file, and caching it in pcaMat.
 */
package nodes

import pipelines._

import org.apache.spark.mllib.linalg.{DenseMatrix, Matrix, Vectors}
import org.apache.spark.mllib.linalg.distributed.RowMatrix
import org.apache.spark.rdd.RDD

import utils.Image

class PCA(descDim: Int, pcaFile: Option[String] = None) extends Pipelines.PipelineNode[RDD[Image], RDD[Image]] with Logging with Serializable {
  // One row per input channel, one column per output channel.
  var pcaMat: Option[Matrix] = None

  def getPcaMat(in: RDD[Image]): Matrix = pcaFile match {
    case Some(file) =>
      logInfo(s"Reading PCA matrix from $file")
      val source = scala.io.Source.fromFile(file)
      val rows = try source.getLines().map(_.split(",").map(_.toDouble)).toArray finally source.close()
      // Each line is one row and must hold descDim values; the true flag reads the flattened rows
      // in row-major order.
      new DenseMatrix(rows.length, descDim, rows.flatten, true)
    case None =>
      logInfo("Fitting PCA matrix")
      // Each numChannels consecutive values form one pixel vector.
      new RowMatrix(in.flatMap(im => im.data.grouped(im.numChannels).map(Vectors.dense)))
        .computePrincipalComponents(descDim)
  }

  def apply(in: RDD[Image]): RDD[Image] = {
    // The matrix is fitted or read on the first call only and then reused.
    pcaMat = Some(pcaMat.getOrElse(getPcaMat(in)))
    val pcaT = pcaMat.get.transpose

    // The transposed descDim-by-numChannels matrix maps a 128-channel pixel to descDim values.
    in.map(im => Image(im.xDim, im.yDim, descDim,
      im.data.grouped(im.numChannels).flatMap(d => pcaT.multiply(Vectors.dense(d)).values).toArray))
  }
}
