package pipelines

import nodes._
import org.apache.spark.{SparkConf, SparkContext}
import org.apache.spark.rdd.RDD

/**
 * Reads a CSV file of a one-based class label and feature values on each line, normalizes the
 * features with the statistics of a training split, adds an intercept and prints the test rows.
 */
object Example {
  def main(args: Array[String]): Unit = {
    val sc = new SparkContext(new SparkConf().setMaster("local[2]").setAppName("Example"))
    // Lines, not parsed arrays, are split: an array's hash code is its identity.
    val (trainLines, testLines) = new TrainTestSplitter[String]()(sc.textFile(args(0)))
    val (train, test) = (parse(trainLines), parse(testLines))

    val normalize = new FeatureNormalize()
    val intercept = new InterceptAdder()
    val trainFeatures = intercept(normalize(train.map(_.drop(1))))
    val testFeatures = intercept(normalize(test.map(_.drop(1))))

    println(s"train: ${trainFeatures.count()} test: ${testFeatures.count()}")
    ClassLabels(test).zip(testFeatures).collect().foreach { case (label, features) =>
      println(s"$label ${features.mkString(",")}")
    }
    sc.stop()
  }

  def parse(lines: RDD[String]): RDD[Array[DataType]] = lines.map(_.split(",").map(_.toDouble))
}
